package unnamed;

class SetupResultDispatcher implements Runnable {

    private final StatusCallback listener;
    private final int response;

    SetupResultDispatcher(StatusCallback listener, int response) {
        this.listener = listener;
        this.response = response;
    }

    /**
     * Runs on the handler's thread: tells the listener how the billing setup ended.
     */
    public void run() {
        listener.onStatus(new ResultStatus(response, (response == 0) ? "Setup successful."
                : "Billing unavailable (response " + response + ")."));
    }
}
