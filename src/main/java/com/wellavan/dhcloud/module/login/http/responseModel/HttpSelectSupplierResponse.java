/*
 * Response model for choosing a supplier; its data field holds the resulting SelectedSupplier and
 * is null until setData is called.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

public class HttpSelectSupplierResponse extends BaseResponse {
    private SelectedSupplier data;

    public SelectedSupplier getData() {
        return data;
    }

    public void setData(SelectedSupplier data) {
        this.data = data;
    }
}
