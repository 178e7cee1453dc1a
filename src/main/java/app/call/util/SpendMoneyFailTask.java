/*
 * Passes controller.extraInfo, read when this runs, to the count callback's spendMoneyFailed.
 */
package app.call.util;

class SpendMoneyFailTask implements Runnable {
    final AdTaskManager controller;

    SpendMoneyFailTask(final AdTaskManager controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.countCallback.spendMoneyFailed(controller.extraInfo);
    }
}
