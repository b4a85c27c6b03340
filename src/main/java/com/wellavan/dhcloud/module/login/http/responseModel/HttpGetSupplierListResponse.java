/*
 * Response model for a supplier listing. Its data field holds a SupplierList, which carries one
 * page of SelectedSupplier entries together with the total count, the page limit and the starting
 * index. Both classes only store and return values through paired getters and setters, with no
 * checks.
 */
package com.wellavan.dhcloud.module.login.http.responseModel;

import app.net.task.BaseResponse;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

import java.util.ArrayList;

public class HttpGetSupplierListResponse extends BaseResponse {
    private SupplierList data;

    public SupplierList getData() {
        return data;
    }

    public void setData(SupplierList data) {
        this.data = data;
    }

    /**
     * Inner and not static, so each instance is tied to an enclosing HttpGetSupplierListResponse.
     * getSupplierList returns null until a list is set.
     */
    public class SupplierList {
        private ArrayList<SelectedSupplier> supplierList;
        private int total;
        private int limit;
        private int fromIndex;

        public int getFromIndex() {
            return fromIndex;
        }

        public int getLimit() {
            return limit;
        }

        public ArrayList<SelectedSupplier> getSupplierList() {
            return supplierList;
        }

        public int getTotal() {
            return total;
        }

        public void setFromIndex(int fromIndex) {
            this.fromIndex = fromIndex;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setSupplierList(ArrayList<SelectedSupplier> supplierList) {
            this.supplierList = supplierList;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
