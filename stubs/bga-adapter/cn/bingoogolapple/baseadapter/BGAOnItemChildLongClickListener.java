// Stand-in for BGABaseAdapter (cn.bingoogolapple.baseadapter): a working RecyclerView adapter; only the members this app calls.
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

public interface BGAOnItemChildLongClickListener {
    boolean onItemChildLongClick(ViewGroup parent, View childView, int position);
}
