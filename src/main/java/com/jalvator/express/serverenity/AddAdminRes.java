/*
 * Response type with no members of its own, carrying only what BaseResponse defines.
 */
package com.jalvator.express.serverenity;

public class AddAdminRes extends BaseResponse {

}
