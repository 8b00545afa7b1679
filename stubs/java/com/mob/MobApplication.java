// Stand-in for the Mob SDK's application base (the share and sign-in service is not rebuilt).
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
}
