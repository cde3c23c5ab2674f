package unnamed;

import com.renrivex.antianxiety.api.UpdaterService;

public class UpdateResultCallback implements StatusCallback {
    final UpdaterService service;

    public UpdateResultCallback(UpdaterService service) {
        this.service = service;
    }

    @Override
    public void onStatus(ResultStatus status) {
        // An incomplete status marks billing done and goes on to the catalogue step without a query.
        if (!status.isComplete()) {
            UpdaterService.setBillingConnected(this.service, true);
            UpdaterService.runCatalogUpdate(this.service);
            return;
        }
        UpdaterService.getInventoryLoader(this.service).queryInventoryAsync(this.service.callback);
    }
}
