/*
 * Shows categories in a horizontal RecyclerView. The list is filled from the already-loaded
 * HomeActivity.homeObject rather than from a network call. onCreateView creates an empty list and
 * attaches a CategoryAdapter to it. getCategoryData then parses the entries into that same list
 * and notifies the adapter.
 */
package com.brimedor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brimedor.BaseActivity;
import com.brimedor.HomeActivity;
import com.brimedor.R;
import com.brimedor.adapter.CategoryAdapter;
import com.brimedor.vo.CategoryVo;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryFragment extends BaseFragment {
    private ArrayList<CategoryVo> categoryList;
    private RecyclerView recyclerCategory;
    private CategoryAdapter categoryAdapter;

    View categorydView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        categorydView = inflater.inflate(R.layout.category_fragment, container, false);
        // A fresh list on each view creation means a recreated view starts empty instead of
        // appending duplicates.
        categoryList = new ArrayList<CategoryVo>();
        recyclerCategory = (RecyclerView) categorydView.findViewById(R.id.recycler_category);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerCategory.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter(categoryList, (BaseActivity) getActivity());
        recyclerCategory.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();
        getCategoryData();
        return categorydView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void getCategoryData() {
        try {
            // homeObject must already be populated; if it is null, the next line throws, the catch
            // below handles it and the list stays empty.
            JSONObject jsonObject = HomeActivity.homeObject;
            if ((jsonObject.getString("status")).equalsIgnoreCase("true")) {
                // Each info element is mapped from its id, menu_title and thumb fields into a
                // CategoryVo.
                for (int i = 0; i < jsonObject.getJSONArray("info").length(); i++) {
                    JSONObject object = jsonObject.getJSONArray("info").getJSONObject(i);
                    CategoryVo categoryVo = new CategoryVo();
                    categoryVo.setId(object.getString("id"));
                    categoryVo.setTitle(object.getString("menu_title"));
                    categoryVo.setImg(object.getString("thumb"));
                    categoryList.add(categoryVo);
                }
            } else {
                // Any status other than "true" shows the server's msg text as a long toast.
                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
            }
            // Any exception, such as a missing key, jumps to the catch and skips this notify;
            // entries added before the failure stay in the list.
            categoryAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
