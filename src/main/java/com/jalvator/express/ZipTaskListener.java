/*
 * Progress and result callbacks that ZipTask sends for one zip run.
 */
package com.jalvator.express;

import java.io.File;

public interface ZipTaskListener {
    void onZipStart(int totalCount);
    void onZipProgress(int current, int total);
    void onZipSuccess(File zipFile);
    void onZipFailure(Exception e);
    void onZipCancel();
}
