// Stand-in for androidx.databinding's runtime, which no registry serves: inflates a layout and makes
// its binding, the class that data binding names after the layout (dialog_new_review ->
// <package>.databinding.DialogNewReviewBinding), with a constructor that takes the root view.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        StringBuilder name = new StringBuilder(inflater.getContext().getPackageName()).append(".databinding.");
        for (String word : inflater.getContext().getResources().getResourceEntryName(layoutId).split("_"))
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        try {
            // The real library finds bindings through its generated mapper classes; here the class
            // is found by building a name from the layout and using reflection.
            return (T) Class.forName(name.append("Binding").toString()).getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No binding for layout " + layoutId, e);
        }
    }
}
