/*
 * Passes controller.extraInfo, read when this runs, to the data callback's giveMoneyFailed.
 */
package app.call.util;

class GiveMoneyFailTask implements Runnable {
    final AdTaskManager controller;

    GiveMoneyFailTask(final AdTaskManager controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.dataCallback.giveMoneyFailed(controller.extraInfo);
    }
}
