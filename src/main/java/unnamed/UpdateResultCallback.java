package unnamed;

import com.renrivex.antianxiety.api.UpdaterService;

public class UpdateResultCallback implements StatusCallback {
    final UpdaterService service;

    public UpdateResultCallback(UpdaterService service) {
        this.service = service;
    }

    @Override
    public void onStatus(ResultStatus status) {
        // An incomplete status makes the call with true and returns, skipping the final call.
        if (!status.isComplete()) {
            UpdaterService.a(this.service, true);
            return;
        }
        UpdaterService.f(this.service).a(this.service.a);
    }
}
