/*
 * Turns a withdrawal error code or result into a message from the application's string resources,
 * falling back to request_error for anything unrecognized.
 */
package app.call.util;

import com.sollavex.global.GlobalApplication;
import com.sollavex.integralwall.data.WallResult;

public class WithdrawErrors {

    public static String getErrorStr(int code){

        int stringRes = R.string.request_error;

        if (code == 30200) {
            stringRes = R.string.task_not_allow_to_join;

        }

        return GlobalApplication.get().getString(stringRes);

    }


    public static String getErrorStr(WallResult wallResult){

        int stringRes = R.string.request_error;

       // A null result or any code but 30200 keeps request_error; within 30200 only that exact
       // message text selects task_limit.
       if (wallResult !=null && wallResult.code == 30200) {

           if("The current number of activities has reached the upper limit".equals(wallResult.msg)) {
               stringRes = R.string.task_limit;
           }else{
               stringRes = R.string.task_not_allow_to_join;
           }

        }

        return GlobalApplication.get().getString(stringRes);

    }


}
