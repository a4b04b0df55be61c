// Stand-in for the first-run tap-target tour library (com.mobiona.showcaseview), which Maven
// Central does not serve: a fork of com.getkeepsafe.taptargetview, which is served. This is the
// keepsafe sequence, leaving out one-time targets already shown (see TapTarget.setOneTime) and
// telling the fork's Listener, which speaks of this package's TapTarget.
package com.mobiona.showcaseview;

import android.app.Activity;

public class TapTargetSequence extends com.getkeepsafe.taptargetview.TapTargetSequence {
    private Listener listener;

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }

    public TapTargetSequence(Activity activity) {
        super(activity);
        super.listener(new com.getkeepsafe.taptargetview.TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                if (listener != null) listener.onSequenceFinish();
            }

            @Override
            public void onSequenceStep(com.getkeepsafe.taptargetview.TapTarget lastTarget, boolean targetClicked) {
                if (listener != null) listener.onSequenceStep(ours(lastTarget), targetClicked);
            }

            @Override
            public void onSequenceCanceled(com.getkeepsafe.taptargetview.TapTarget lastTarget) {
                if (listener != null) listener.onSequenceCanceled(ours(lastTarget));
            }
        });
    }

    /**
     * Queues the targets, leaving out one-time targets that were shown before.
     */
    @Override
    public TapTargetSequence targets(com.getkeepsafe.taptargetview.TapTarget... targets) {
        for (com.getkeepsafe.taptargetview.TapTarget target : targets) {
            if (!(target instanceof TapTarget && ((TapTarget) target).wasShownOnce())) {
                super.target(target);
            }
        }
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    private static TapTarget ours(com.getkeepsafe.taptargetview.TapTarget target) {
        return target instanceof TapTarget ? (TapTarget) target : null;
    }
}
