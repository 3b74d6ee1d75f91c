/*
 * A spinner whose tap opens a multi-choice dialog in place of the usual dropdown. Its adapter
 * holds a single entry, the selected item names joined with ", ", and that entry is what the
 * spinner shows. The selection array runs parallel to items, so setItems must be called before
 * setSelection or a tap. When the dialog closes, the entry is refreshed. If the context given to
 * setItems is a CreateEventActivityOne, its draftspinner is also called.
 */
package com.brimedor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brimedor.CreateEventActivityOne;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {
    private final ArrayAdapter<String> adapter;
    private List<String> items = new ArrayList<>();
    private boolean[] selection = new boolean[0];
    private Context ctx;

    public MultiSelectionSpinner(Context context) {
        super(context);
        adapter = init(context);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = init(context);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = init(context);
    }

    private ArrayAdapter<String> init(Context context) {
        ArrayAdapter<String> a = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(a);
        return a;
    }

    public void setItems(List<String> items, Context ctx) {
        this.ctx = ctx;
        // The list is copied, so later changes to the caller's list do not reach the spinner. null
        // becomes an empty list, and every entry starts unselected.
        this.items = items == null ? new ArrayList<String>() : new ArrayList<>(items);
        selection = new boolean[this.items.size()];
        refresh();
    }

    public void setSelection(List<String> names) {
        for (int i = 0; i < items.size(); i++) {
            // Matching uses equals and follows items order. For items [A, B, C] and names [C, A],
            // entries 0 and 2 are selected and shown as "A, C". Names not in items are ignored,
            // and null clears every entry.
            selection[i] = names != null && names.contains(items.get(i));
        }
        refresh();
    }

    public List<Integer> getSelectedIndicies() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                selected.add(i);
            }
        }
        return selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the tapped item's index, so it matches the selection array built for the same
        // items.
        selection[which] = isChecked;
    }

    @Override
    public boolean performClick() {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new String[0]), selection, this)
                .setPositiveButton("OK", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                refresh();
                if (ctx instanceof CreateEventActivityOne) {
                    ((CreateEventActivityOne) ctx).draftspinner();
                }
            }
        });
        dialog.show();
        // Returning true without calling super keeps the standard dropdown from opening.
        return true;
    }

    private void refresh() {
        List<String> names = new ArrayList<>();
        for (int i : getSelectedIndicies()) {
            names.add(items.get(i));
        }
        adapter.clear();
        adapter.add(TextUtils.join(", ", names));
        adapter.notifyDataSetChanged();
    }
}
