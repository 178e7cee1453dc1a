/*
 * When run, passes controller.extraInfo as it stands then to the points callback's failure method,
 * so extraInfo must be set before this is posted.
 */
package app.call.util;

class GetTotalMoneyFailTask implements Runnable {
    final AdTaskManager controller;

    GetTotalMoneyFailTask(final AdTaskManager controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.pointsCallback.getTotalMoneyFailed(controller.extraInfo);
    }
}
