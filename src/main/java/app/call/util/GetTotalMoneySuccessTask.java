/*
 * Reports the controller's sessionId and timestamp to the points callback, reading both when it
 * runs, not when it is built.
 */
package app.call.util;

class GetTotalMoneySuccessTask implements Runnable {
    final AdTaskManager controller;

    GetTotalMoneySuccessTask(final AdTaskManager controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.pointsCallback.getTotalMoneySuccessed(controller.sessionId, controller.timestamp);
    }
}
