/*
 * Pairs the structure view callback, which receives the loaded structure bean together with the
 * clickable flag, with an abstract presenter bound to that callback that starts the load.
 */
package com.quarador.android.splat.download.view;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.base.BasePresenter;
import com.quarador.android.bbt.modulebase.base.mvp.LoadingView;

public interface StructureContract {
    interface StructureCallback extends LoadingView {
        void onStructureLoaded(EntityBean entity, boolean clickable);
    }

    abstract class StructurePresenter extends BasePresenter<StructureCallback> {
        abstract void loadStructure(String courseId, String studentNo, boolean clickable);
    }
}
