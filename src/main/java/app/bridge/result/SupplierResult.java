/*
 * Wraps the SelectedSupplier given at construction and returns that same reference from
 * getSupplier.
 */
package app.bridge.result;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

public class SupplierResult {

    private SelectedSupplier supplier;

    public SupplierResult(SelectedSupplier supplier) {
        this.supplier = supplier;
    }

    public SelectedSupplier getSupplier() {
        return supplier;
    }

}
