/*
 * Passes controller.timestamp, read when this runs, to the data callback's giveMoneySuccess.
 */
package app.call.util;

class GiveMoneySuccessTask implements Runnable {
    final AdTaskManager controller;

    GiveMoneySuccessTask(final AdTaskManager controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.dataCallback.giveMoneySuccess(controller.timestamp);
    }
}
