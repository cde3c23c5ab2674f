package unnamed;

import com.renrivex.antianxiety.api.UpdaterService;

public class UpdateCheckCallback implements InventoryCallback {
    final UpdaterService service;

    public UpdateCheckCallback(UpdaterService service) {
        this.service = service;
    }

    @Override
    public void onInventory(ResultStatus status, Inventory inventory) {
        UpdaterService.a(this.service, inventory);
        UpdaterService.a(this.service, true);
        // The first two calls run for every result; the third only when the status reports
        // failure.
        if (!status.isSuccessful()) {
            UpdaterService.a(this.service);
        }
    }
}
