/*
 * Passes controller.timestamp, read when this runs, to the count callback's spendMoneySuccess.
 */
package app.call.util;

class SpendMoneySuccessTask implements Runnable {
    final AdTaskManager controller;

    SpendMoneySuccessTask(final AdTaskManager controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.countCallback.spendMoneySuccess(controller.timestamp);
    }
}
