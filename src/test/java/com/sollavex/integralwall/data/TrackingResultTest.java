/*
 * Parses a tracking answer with Gson, then checks the reward that DataParseUtils reads from its
 * uaStatus, which is a JSON string nested inside the JSON. Gson parses it once as a plain string
 * field, and parserUa parses that string again. An Intent carrying a Task and the result is then
 * written to a Parcel and read back, as happens when it passes between components.
 */
package com.sollavex.integralwall.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.google.gson.Gson;
import com.sollavex.global.table.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tracking answer as the reward dialogs read it, and as CallAdLoadReceiver hands it, with its
 * task, to CallAdActivity in an Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingResultTest {

    @Test
    public void trackingAnswerGivesRewardAndTravelsInIntentWithItsTask() {
        TrackingResult result = new Gson().fromJson("{code:0,msg:'ok',data:{awardAmount:30,"
                + "uaStatus:'{\"awardAmount\":30,\"usedNum\":1,\"downloadLimit\":3}'}}", TrackingResult.class);
        assertTrue(result.isResultOk());
        assertEquals(30, DataParseUtils.parserUa(result.data.uaStatus).getAwardAmount());
        // A truncated string makes parserUa return null instead of throwing.
        assertNull(DataParseUtils.parserUa("{awardAmount:"));
        assertTrue(DataParseUtils.parserIsDouble(
                new Gson().fromJson("{code:0,data:{id:5,hasDouble:true}}", TaskDetailResult.class)));

        Task task = new Task(5L, "answerCall", "Answer", null, 1, 2);
        task.setHasDouble(true);
        // Both extras travel through their Parcelable implementations when the Intent is written
        // to the parcel.
        Intent intent = new Intent().putExtra("dialog_task", task).putExtra("report_result", result);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel has to be rewound to the start before reading, or createFromParcel would
        // begin past the written data.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The extras bundle is unparcelled lazily, and Task's class loader lets getParcelableExtra
        // find the app's own Parcelable classes.
        received.setExtrasClassLoader(Task.class.getClassLoader());

        Task readTask = received.getParcelableExtra("dialog_task");
        TrackingResult readResult = received.getParcelableExtra("report_result");
        assertEquals(5L, (long) readTask.getId());
        assertEquals("answerCall", readTask.getCode());
        // hasDouble is set after construction, so it must be written and read by the parcel code,
        // not only by the constructor.
        assertTrue(readTask.getHasDouble());
        assertEquals(30, readResult.data.awardAmount);
        // The whole uaStatus string is compared, so the parcel has to carry it unchanged.
        assertEquals(result.data.uaStatus, readResult.data.uaStatus);
    }
}
