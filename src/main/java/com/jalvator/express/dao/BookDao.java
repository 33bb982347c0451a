/*
 * Room data access interface for the book table, covering varargs insert, delete and update, a
 * listing with the highest id first, a lookup by name, and clearing the whole table.
 */
package com.jalvator.express.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.jalvator.express.enity.BookInfo;

import java.util.List;

@Dao
public interface BookDao {

    @Insert
    void insert(BookInfo ... books);

    @Delete
    void delete(BookInfo ... book);

    @Update
    int update(BookInfo ... book);

    @Query("select * from book order by id desc")
    List<BookInfo> queryAll();

    /**
     * Returns a single BookInfo; Room returns null when no row has this name.
     */
    @Query("select * from book where name = :name")
    BookInfo queryByName(String name);

    @Query("delete from book")
    void deleteAll();

}
