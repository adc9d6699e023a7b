/*
 * Test case holding a Handler that prints each message's what value after a label to standard
 * output.
 */
package com.talralix.edu.im.util;

import android.os.Handler;
import android.os.Message;
import android.test.AndroidTestCase;

public class UploadFileTest extends AndroidTestCase {
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            System.out.println("上传进度：" + msg.what);
        }
    };
}
