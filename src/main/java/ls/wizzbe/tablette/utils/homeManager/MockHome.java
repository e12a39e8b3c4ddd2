package ls.wizzbe.tablette.utils.homeManager;

import android.app.Activity;
import android.os.Bundle;

public class MockHome extends Activity {

    public MockHome() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cette instruction met fin au cycle de vie de cet activité.
        // Elle est immédiatement enlevée de la pile des activité du système.
        finish();
    }

}
