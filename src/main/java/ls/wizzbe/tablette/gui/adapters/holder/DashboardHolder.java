/*
 * Looks up the three views of one dashboard tile a single time and keeps them in final public
 * fields. A caller can then keep the holder with a tile view and fill the button, name and counter
 * without searching the view again.
 */
package ls.wizzbe.tablette.gui.adapters.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ls.wizzbe.tablette.R;

/**
 * Vues d'une tuile du tableau de bord (R.layout.adapter_dashboard).
 */
public class DashboardHolder {

    public final ImageButton btUnivers;
    public final TextView tvUniversName;
    public final TextView tvCountContent;

    private DashboardHolder(ImageButton btUnivers, TextView tvUniversName, TextView tvCountContent) {
        this.btUnivers = btUnivers;
        this.tvUniversName = tvUniversName;
        this.tvCountContent = tvCountContent;
    }

    /**
     * The constructor is private, so this is the only way to get a holder. The view must come from
     * R.layout.adapter_dashboard; for any other view the lookups return null and the fields stay
     * null.
     */
    public static DashboardHolder create(final View view) {
        final ImageButton btUnivers = (ImageButton) view.findViewById(R.id.adapter_dashboard_univers_button);
        final TextView tvUniversName = (TextView) view.findViewById(R.id.adapter_dashboard_univers_name);
        final TextView tvCountContent = (TextView) view.findViewById(R.id.adapter_dashboard_count_content);
        return new DashboardHolder(btUnivers, tvUniversName, tvCountContent);
    }
}
