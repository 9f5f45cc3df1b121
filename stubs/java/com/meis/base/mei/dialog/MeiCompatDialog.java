// Stand-in for the meis base kit's MeiCompatDialog: the support-library dialog fragment its dialogs build on.
package com.meis.base.mei.dialog;

import android.support.v7.app.AppCompatDialogFragment;

public abstract class MeiCompatDialog extends AppCompatDialogFragment {
}
