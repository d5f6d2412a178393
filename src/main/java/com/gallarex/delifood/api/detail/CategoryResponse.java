/*
 * Turns a category-list JSON reply into Category objects and keeps the outcome on the instance.
 * parseCategories sets success, categories and errorMessage, so callers read those fields after
 * each call. Each category's image path from the reply is prefixed with ApiClient.baseUrl.
 */
package com.gallarex.delifood.api.detail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.gallarex.delifood.config.ApiClient;
import com.gallarex.delifood.tools.AppStrings;

public final class CategoryResponse implements Serializable {
    public String title;
    public int responseId;
    public boolean loading;
    public List<Category> categories;
    public boolean success;
    public String errorMessage = "";

    public CategoryResponse() {
        this.loading = false;
        this.categories = new ArrayList<>();
    }

    /**
     * Returns the categories field, not the local list: on a failed or malformed reply it returns
     * whatever the field held before, which is an empty list right after construction.
     */
    public final List<Category> parseCategories(String jsonString) {
        /* reinitialize */
        List<Category> list = new ArrayList<>();
        success = false;

        try {
            JSONObject responseJSONObject = new JSONObject(jsonString);
            JSONObject jsonObject = responseJSONObject.getJSONObject("response");
            // Only a success value reading exactly "true" counts; any other value takes the msg
            // branch.
            if (jsonObject.getString("success").equals("true")) {
                JSONArray categoriesJSONArray = jsonObject.getJSONArray("categories");
                for (int j = 0; j < categoriesJSONArray.length(); j++) {
                    JSONObject subObject = categoriesJSONArray.getJSONObject(j);
                    Category category = new Category();
                    category.categoryId = subObject.getInt("id");
                    category.name = subObject.getString("name");
                    String tempImageUrl = subObject.getString("pic");
                    category.imageUrl = ApiClient.baseUrl + tempImageUrl;
                    list.add(category);
                }
                // The list is published only after every entry parsed, so a JSONException midway
                // leaves the earlier categories in place.
                categories = list;
                success = true;
            } else {
                errorMessage = jsonObject.getString("msg");
            }
        } catch (JSONException e) {
            errorMessage = AppStrings.offlineMessage;
            e.getMessage();
        }
        return categories;
    }
}
