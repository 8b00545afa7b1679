/*
 * Feeds FileUtil a media store of eight rows and checks which ones it lists as panoramas and how,
 * once init has read them.
 */
package com.jalmeren.volute;

import static org.junit.Assert.assertEquals;

import com.jalmeren.volute.model.FileInfo;
import com.jalmeren.volute.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Which of the device's photos count as panoramas, by size and angle. */
public class FileUtilTest extends AppTest {

    @Test
    public void panoramasAreTwoToOneOrWiderOverAThousandPixelsAlongTheirAngle() throws Exception {
        String wide = AppRun.photo(2000, 1000), tall = AppRun.photo(1000, 2000);
        String wider = AppRun.photo(2600, 1000), taller = AppRun.photo(1000, 2600), small = AppRun.photo(1000, 500);
        // Each row is path, width, height and angle; the expected list keeps a 2:1 or wider shape
        // over a thousand pixels along the angle, drops the 2000x1000 at 90, the 1000x2600 at 0
        // and the 1000x500.
        AppRun.mediaStore(
                new Object[]{wide, 2000, 1000, 0},
                new Object[]{tall, 1000, 2000, 90},
                new Object[]{wide, 2000, 1000, 90},
                new Object[]{wider, 2600, 1000, 180},
                new Object[]{taller, 1000, 2600, 270},
                new Object[]{taller, 1000, 2600, 0},
                new Object[]{small, 1000, 500, 0},
                new Object[]{wide, 0, 0, 180});
        FileUtil files = FileUtil.getInstance(RuntimeEnvironment.getApplication());
        files.init();

        List<String> panoramas = new ArrayList<>();
        for (FileInfo info : files.getPanoramaAll())
            panoramas.add(info.getWidth() + "x" + info.getHeight() + "@" + info.getAngle() + ":" + info.getShapeType());
        // Order follows the store; rows of exactly 2:1 get shape type 1 and the 2.6:1 ones 0, and
        // the last row, stored as 0x0, is still listed as 2000x1000.
        assertEquals("[2000x1000@0:1, 1000x2000@90:1, 2600x1000@180:0, 1000x2600@270:0, 2000x1000@180:1]",
                panoramas.toString());
        // getListAll is expected to hold three entries, fewer than the five panoramas.
        assertEquals(3, files.getListAll().size());
    }
}
