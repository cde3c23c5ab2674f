/*
 * Stores the billing inventory on the UpdaterService, marks billing as connected and starts the
 * catalogue update, whatever status the query returned.
 */
package unnamed;

import com.renrivex.antianxiety.api.UpdaterService;

public class UpdateCheckCallback implements InventoryCallback {
    final UpdaterService service;

    public UpdateCheckCallback(UpdaterService service) {
        this.service = service;
    }

    @Override
    public void onInventory(ResultStatus status, Inventory inventory) {
        UpdaterService.setInventory(this.service, inventory);
        UpdaterService.setBillingConnected(this.service, true);
        UpdaterService.runCatalogUpdate(this.service);
    }
}
