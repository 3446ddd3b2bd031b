// Stand-in for androidx.viewbinding.ViewBinding (the view binding runtime, not served by the
// registries reached here): the interface that the generated bindings in ssclient/databinding
// implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
  @NonNull
  View getRoot();
}
