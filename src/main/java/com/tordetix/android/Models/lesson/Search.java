/*
 * Holds lesson search criteria and renders them in two forms: a query-string fragment through
 * generateSearchUrl and a key-value map through generateSearchParams. Both include only non-empty
 * strings and a positive sortCondition. lessonType is stored but used by neither method.
 */
package com.tordetix.android.Models.lesson;

import java.net.URLEncoder;
import java.util.HashMap;

public class Search {

    /**
     * Has a getter and setter only and is left out of both generated outputs.
     */
    private long lessonType;

    private String text;
    private int sortCondition;

    private String firstTag;
    private String secondTag;

    private String category;

    public long getLessonType() {
        return lessonType;
    }

    public void setLessonType(long lessonType) {
        this.lessonType = lessonType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSortCondition() {
        return sortCondition;
    }

    public void setSortCondition(int sortCondition) {
        this.sortCondition = sortCondition;
    }

    public String getFirstTag() {
        return firstTag;
    }

    public void setFirstTag(String firstTag) {
        this.firstTag = firstTag;
    }

    public String getSecondTag() {
        return secondTag;
    }

    public void setSecondTag(String secondTag) {
        this.secondTag = secondTag;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String generateSearchUrl(){
        // Each parameter starts with an ampersand, so the result is meant to be appended after an
        // existing query, and with no criteria it is empty. For example, text "a b" and
        // sortCondition 2 give &text=a+b&sortCondition=2, since URLEncoder turns a space into a
        // plus sign.
        String param = "";
        if(text!=null && !text.isEmpty()) {
            try {
                param += "&text="+URLEncoder.encode(text, "utf-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A zero or negative sortCondition is left out, so zero works as no sort selected.
        if(sortCondition>0)
            param += "&sortCondition="+sortCondition;
        if(this.firstTag!=null && !this.firstTag.isEmpty()) {
            String firstTag = this.firstTag;
            try {
                // The text, the two tags and the category are percent-encoded as UTF-8. If encoding
                // throws, that value is skipped and the rest of the string is still built.
                firstTag = URLEncoder.encode(firstTag, "utf-8");
                param += "&firstTag="+firstTag;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if(this.secondTag!=null && !this.secondTag.isEmpty()) {
            String secondTag = this.secondTag;
            try {
                secondTag = URLEncoder.encode(secondTag, "utf-8");
                param += "&secondTag="+secondTag;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if(category!=null && !category.equals("")) {
            try {
                param +="&category="+URLEncoder.encode(category, "utf-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return param;
    }

    public HashMap<String,String> generateSearchParams(){
        // Values go into the map raw, unlike generateSearchUrl, which percent-encodes them.
        HashMap<String,String> params = new HashMap<>();
        if(text!=null && !text.isEmpty()) {
            params.put("text",text);
        }
        if(sortCondition>0)
            params.put("sortCondition",""+sortCondition);
        if(this.firstTag!=null && !this.firstTag.isEmpty())
            params.put("firstTag",firstTag);
        if(this.secondTag!=null && !this.secondTag.isEmpty())
            params.put("secondTag",secondTag);
        if(category!=null && !category.equals(""))
            params.put("category",category);
        return params;
    }
}
