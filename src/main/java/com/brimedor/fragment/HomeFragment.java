/*
 * Builds the home screen: a search box, a horizontal category list, an image slider with dot
 * indicators and a category dropdown popup. onCreateView wires the search field and icon to launch
 * SearchEventResultActivity, creates the empty category list, then, if isOnline(true) passes,
 * sends one "getsliders" POST. Its response fills the slider and category data, the static spinner
 * lists, the category lists in ApiConstant and HomeActivity's navcategory list. setCategoryEcycler
 * must run before that request, and the dot indicators that onPageSelected updates exist only
 * after a non-empty slider response.
 */
package com.brimedor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brimedor.BaseActivity;
import com.brimedor.BrimeDor;
import com.brimedor.HomeActivity;
import com.brimedor.R;
import com.brimedor.SearchEventResultActivity;
import com.brimedor.adapter.CategoryAdapter;
import com.brimedor.adapter.NavigationAdapter;
import com.brimedor.adapter.SliderPagerAdapter;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.vo.CategoryVo;
import com.brimedor.vo.SliderVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    View homeView;
    private RecyclerView recyclerCategory;
    private CategoryAdapter categoryAdapter;
    private ArrayList<CategoryVo> categoryList;
    ViewPager pagerSlider;
    private ArrayList<SliderVo> mImageResources;
    private int dotsCount;
    private ImageView[] dots;
    private LinearLayout pager_indicator;
    PopupWindow pwindo;
    SliderPagerAdapter mAdapter;
    /**
     * Static, so the popup open/closed flag is shared by every HomeFragment instance;
     * categoryPopUp and the popup's dismiss listener keep it in step.
     */
    public static boolean isDismiss = true;
    /**
     * Replaced on each successful slider response with only the categories whose is_data is
     * "true"; multiSpinnerID holds their ids in the same order, so index i in one matches index i
     * in the other.
     */
    public static List<String> multiSpinner;
    /**
     * Holds every category in the response regardless of is_data, in the same order as
     * multiSpinnerID__createEvent; both are then copied into the ApiConstant lists.
     */
    public static List<String> multiSpinner_createEvent;
    public static List<String> multiSpinnerID;
    public static List<String> multiSpinnerID__createEvent;
    boolean searchFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeView = inflater.inflate(R.layout.fragment_home, container, false);
        LinearLayout linearShowPopup = (LinearLayout) homeView.findViewById(R.id.linear_show_popup);
        // The fragment itself handles clicks for this view and the search icon; onClick tells them
        // apart by view id.
        linearShowPopup.setOnClickListener(this);
        pagerSlider = (ViewPager) homeView.findViewById(R.id.pager_slider);
        pager_indicator = (LinearLayout) homeView.findViewById(R.id.viewPagerCountDots);

        ImageView imgSearch = (ImageView) homeView.findViewById(R.id.img_search);
        imgSearch.setOnClickListener(this);
        EditText edtSearch = (EditText) homeView.findViewById(R.id.edt_search);

        // Handles the keyboard's search action with the same empty check and launch as the search
        // icon in onClick.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A null or whitespace-only entry shows a toast instead of searching; for
                    // example "  " trims to empty and is rejected.
                    if ((((EditText) homeView.findViewById(R.id.edt_search)).getText() == null
                            || ((EditText) homeView.findViewById(R.id.edt_search)).getText().toString().trim().isEmpty())){
                        Toast.makeText(getActivity(), "Please enter event name", Toast.LENGTH_SHORT).show();
                    } else {
                        String location = AppPreferences.getAppPreferences(getActivity()).getStringValue("location");
                        Intent searchResult = new Intent(getActivity(), SearchEventResultActivity.class);
                        // The search covers every area ("all") and is scoped by the saved location
                        // preference, read at the moment of the search.
                        searchResult.putExtra("search_area", "all");
                        searchResult.putExtra("search_keyword", ((EditText) homeView.findViewById(R.id.edt_search)).getText().toString().trim());
                        searchResult.putExtra("location", location);
                        startActivity(searchResult);
                    }
                    // The search action counts as handled even when the field was empty, so the
                    // keyboard does no default action; any other action returns false and gets
                    // default handling.
                    handled = true;
                }
                return handled;
            }
        });
        // Must come before callGetSlider, because the response appends to categoryList and
        // notifies categoryAdapter, both created here.
        setCategoryEcycler();
        if (isOnline(true)) {
            callGetSlider();
        }
        return homeView;
    }

    private void setCategoryEcycler() {
        // A fresh empty list each time the view is created; categoryPopUp also lists it, so the
        // popup is empty until the slider response has arrived.
        categoryList = new ArrayList<>();
        recyclerCategory = (RecyclerView) homeView.findViewById(R.id.recycler_category);
        LinearLayoutManager lln = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerCategory.setLayoutManager(lln);
        categoryAdapter = new CategoryAdapter(categoryList, (BaseActivity) getActivity());
        recyclerCategory.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the popup trigger and the search icon are handled here; other ids get only the
        // super.onClick handling.
        switch (view.getId()){
            case R.id.linear_show_popup:
                categoryPopUp();
                break;
            case R.id.img_search:
                if ((((EditText) homeView.findViewById(R.id.edt_search)).getText() == null
                        || ((EditText) homeView.findViewById(R.id.edt_search)).getText().toString().trim().isEmpty())){
                    Toast.makeText(getActivity(), "Please enter event name", Toast.LENGTH_SHORT).show();
                } else {
                    String location = AppPreferences.getAppPreferences(getActivity()).getStringValue("location");
                    Intent searchResult = new Intent(getActivity(), SearchEventResultActivity.class);
                    searchResult.putExtra("search_area", "all");
                    searchResult.putExtra("search_keyword", ((EditText) homeView.findViewById(R.id.edt_search)).getText().toString().trim());
                    searchResult.putExtra("location", location);
                    startActivity(searchResult);
                }
                break;
        }
    }

    private void callGetSlider() {
        ((BaseActivity) getActivity()).showProgressDialog();
        try {
            // Same shared endpoint as other requests; ActionToCall "getsliders" in getParams
            // selects the slider-and-category payload.
            StringRequest postSlider = new StringRequest(Request.Method.POST,
                    ApiConstant.BASE_URL + "/web/api/index.php/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.e("slider_res", "" + response);
                        ((BaseActivity) getActivity()).dismissProgressDialog();
                        // The dialog was dismissed just before, so a parse failure below still
                        // closes it.
                        JSONObject obj = new JSONObject(response);
                        // Replaced on every response, so slides from an earlier response are not
                        // kept.
                        mImageResources = new ArrayList<>();

                        // Nothing below runs unless status is "true" in any letter case; on any
                        // other status the sliders, categories and spinner lists keep their
                        // earlier contents.
                        if (obj.getString("status").equalsIgnoreCase("true")) {
                            // Expects info.sliders to be an array of slide objects; a missing key
                            // throws and is caught at the end of the listener.
                            JSONArray sliders = obj.getJSONObject("info").getJSONArray("sliders");
                            for (int i = 0; i <  sliders.length(); i++){
                                JSONObject data = sliders.getJSONObject(i);
                                SliderVo newobj = new SliderVo();
                                newobj.setItem_img(data.getString("slider_image"));
                                newobj.setId(data.getString("event_id"));
                                newobj.setDesc(data.getString("show_desc"));
                                newobj.setItem_title(data.getString("slider_title"));
                                newobj.setItem_link(data.getString("slider_link"));
                                newobj.setTime(data.getString("slider_desc"));
                                newobj.setDay(data.getString("slider_start"));
                                mImageResources.add(newobj);
                            }

                            // The four static lists are replaced with new ones, while the
                            // ApiConstant lists are cleared in place and refilled after the loop,
                            // so they end up holding exactly this response's categories.
                            multiSpinner = new ArrayList<>();
                            multiSpinner_createEvent = new ArrayList<>();
                            multiSpinnerID = new ArrayList<>();
                            multiSpinnerID__createEvent = new ArrayList<>();
                            ApiConstant.multiSpinnerID.clear();
                            ApiConstant.multiSpinner_createEvent.clear();
                            for (int i = 0; i <  obj.getJSONObject("info").getJSONArray("categories").length(); i++){
                                JSONObject data = obj.getJSONObject("info").getJSONArray("categories").getJSONObject(i);
                                // Only categories flagged is_data "true" reach the display lists
                                // and navigation, but every category reaches the create-event
                                // lists: 5 categories with 3 flagged give 3 entries in
                                // multiSpinner and 5 in multiSpinner_createEvent.
                                if (data.getString("is_data").equalsIgnoreCase("true")){
                                    CategoryVo newobj = new CategoryVo();
                                    newobj.setId(data.getString("id"));
                                    newobj.setTitle(data.getString("menu_title"));
                                    newobj.setImg(data.getString("thumb"));
                                    newobj.setIcon(data.getString("icon"));
                                    newobj.setIs_data(data.getString("is_data"));
                                    // categoryList is appended to and not cleared in this
                                    // listener, so it keeps entries added by any earlier response
                                    // for the same view.
                                    categoryList.add(newobj);
                                    multiSpinner.add(data.getString("menu_title"));
                                    multiSpinnerID.add(data.getString("id"));
                                    ((HomeActivity) getActivity()).navcategory.add(newobj);
                                }
                                    multiSpinner_createEvent.add(data.getString("menu_title"));
                                    multiSpinnerID__createEvent.add(data.getString("id"));
                            }
                            // Copies this response's full category names and ids into the
                            // ApiConstant lists cleared before the loop.
                            ApiConstant.multiSpinnerID.addAll(multiSpinnerID__createEvent);
                            ApiConstant.multiSpinner_createEvent.addAll(multiSpinner_createEvent);
                            categoryAdapter.notifyDataSetChanged();
                            ((HomeActivity) getActivity()).navAdapter.notifyDataSetChanged();

                            // With no slides the pager gets no adapter and no dots are built, so
                            // onPageSelected has nothing to update.
                            if(mImageResources.size()>0)
                            {
                                mAdapter = new SliderPagerAdapter(getActivity(),mImageResources);
                                pagerSlider.setAdapter(mAdapter);
                                pagerSlider.setCurrentItem(0);
                                // Registers this fragment so onPageSelected moves the highlighted
                                // dot as the user changes pages.
                                pagerSlider.addOnPageChangeListener(HomeFragment.this);
                                setUiPageViewController();
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()

            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("fail", "" + error);
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ActionToCall", "getsliders");
                    // Location is read from preferences when Volley builds the body, not when the
                    // request is created, and is sent lowercased.
                    params.put("location", ""+AppPreferences.getAppPreferences(getActivity()).getStringValue("location").toLowerCase());
                    Log.e("params", "" + params);
                    return params;
                }
            };
            // 30-second timeout; retry rethrows, so the first failure reaches the error listener
            // with no further attempt.
            postSlider.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 30000;
                }
                @Override
                public int getCurrentRetryCount() {
                    return 30000;
                }
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            BrimeDor.getInstance().addToRequestQueue(postSlider, "req_getsliders");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Adds one ImageView dot per slider page to pager_indicator; must run after mAdapter is set,
     * because the dot count comes from it.
     */
    private void setUiPageViewController() {

        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 5 pixels on each side, since setMargins takes raw pixel values.
            params.setMargins(5, 0, 5, 0);

            pager_indicator.addView(dots[i], params);
        }

        // Page 0 starts highlighted, matching the setCurrentItem(0) call made before this method.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void categoryPopUp() {
        try {
            // Each call toggles the popup: it opens when isDismiss is true (or this instance has
            // no popup yet) and is dismissed otherwise. Any dismissal, an outside touch included,
            // sets isDismiss back to true.
            if (isDismiss || pwindo == null) {
                isDismiss = false;
                // A new popup view and window are built on each open, so the list shows
                // categoryList as it is at that moment.
                View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.category_popup_layout, null);
                pwindo = new PopupWindow(popupView, (int) getResources().getDimension(R.dimen.popup_window_width), LinearLayout.LayoutParams.WRAP_CONTENT);
                // A background drawable is what lets PopupWindow close on outside touches on older
                // platform versions; it is transparent so only the popup layout's own look shows.
                pwindo.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                pwindo.setOutsideTouchable(true);
                pwindo.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        isDismiss = true;
                    }
                });
                pwindo.setTouchable(true);
                // Anchored below the same view whose click opened it.
                pwindo.showAsDropDown((LinearLayout) homeView.findViewById(R.id.linear_show_popup));
                RecyclerView recyclerPopup = (RecyclerView) popupView.findViewById(R.id.category_recycler_popup);
                LinearLayoutManager lln = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerPopup.setLayoutManager(lln);
                // The popup lists the same categoryList as the horizontal list and is given the
                // window itself.
                NavigationAdapter categoryPopupAdapter = new NavigationAdapter(categoryList, (BaseActivity) getActivity(), pwindo);
                recyclerPopup.setAdapter(categoryPopupAdapter);
                categoryPopupAdapter.notifyDataSetChanged();
            } else {
                pwindo.dismiss();
                isDismiss = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("isDismiss",""+isDismiss);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Resets every dot, then highlights the selected one: with 4 pages and position 2, dots 0,
        // 1 and 3 show the unselected drawable and dot 2 the selected one.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
