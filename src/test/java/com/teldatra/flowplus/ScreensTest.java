/*
 * Two checks over the whole app: every activity the manifest declares starts and builds a content
 * view, and every id pinned in public.xml still matches both the generated R class and the
 * resource table.
 */
package com.teldatra.flowplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.entity.Order;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every activity of the manifest opens, and every pinned resource keeps its committed id. */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        loggedInAgent();
        Order order = new Order();
        order.setUsermobile("13912345678");
        order.setFlowpackgename("移动70M");
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Fails when the manifest gains or loses an activity.
        assertEquals(18, activities.length);
        for (ActivityInfo info : activities) {
            // Every activity gets the same order, msg and url extras, so screens that read one at
            // start find a value.
            Intent intent = new Intent().setClassName(app, info.name).putExtra("order", order)
                    .putExtra("msg", "提示").putExtra("url", "server.example/app.apk");
            Activity activity = start(intent);
            assertNotNull(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content));
        }
        // PaySelfActivity asks for a prepay id for its "money" extra; the backend refuses zero.
        waitForToast("充值金额不正确");
    }

    @Test
    public void pinnedResourcesKeepTheCommittedIds() throws Exception {
        Resources res = app.getResources();
        // The path is relative to the working directory, so the test must run from the module's
        // root.
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
        int count = 0;
        for (; m.find(); count++) {
            // Parsed as a long and narrowed, so an id with the top bit set keeps its 32-bit
            // pattern where Integer.parseInt would throw.
            int id = (int) Long.parseLong(m.group(3), 16);
            // The value must equal the R field of that type and name, found by reflection on the
            // nested class such as R$id, and the id must resolve back to the same type/name.
            assertEquals(m.group(2), id, Class.forName(R.class.getName() + "$" + m.group(1)).getField(m.group(2)).getInt(null));
            assertEquals(m.group(1) + "/" + m.group(2), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
        }
        // Also fails if the pattern stops matching, which would leave the loop empty.
        assertEquals(200, count);
    }
}
