/*
 * Joins two JSON arrays by splicing their text rather than copying element by element, then parses
 * the joined text again.
 */
package cn.belriza.android.sscv.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSONArray操作数据
 */
public class JSONArrayUtil
{
    /**
     * If data is empty, mData is returned unchanged. If mData is empty, the data object itself is
     * returned.
     */
    public static JSONArray joinJSONArray(JSONArray mData,JSONArray data){
      
        if (data.length() != 0)
        {
            if (mData.length() == 0) {
              mData = data;
            }
            else
            {
              StringBuffer buffer = new StringBuffer();
              buffer.append(mData.toString());
              if (data.length()>0)
              {
                // Drops the closing bracket of the first array and the line below drops the
                // opening bracket of the second, so [1,2] and [3] give "[1,2" + "," + "3]" =
                // [1,2,3].
                buffer.delete(buffer.length() - 1, buffer.length());
                buffer.append(",");
                StringBuffer buffertemp = new StringBuffer();
                buffertemp.append(data.toString());
                buffertemp.delete(0, 1);
                buffer.append(buffertemp);
                try
                {
                  mData = new JSONArray(buffer.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                  Log.e("banma", e.getMessage());
                  // If parsing fails, the caller gets null instead of either input.
                  mData = null;
                }
              }
            }
        }
        return mData;
    }
}
