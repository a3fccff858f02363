// Stand-in of the host's JSON object, read with Gson.
package com.atlassian.jira.util.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.Iterator;

public class JSONObject
{
    private final JsonObject object;

    public JSONObject(final String json) throws JSONException
    {
        try
        {
            object = JsonParser.parseString(json).getAsJsonObject();
        }
        catch (final JsonParseException | IllegalStateException e)
        {
            throw new JSONException("Not a JSON object: " + json);
        }
    }

    public Iterator<String> keys()
    {
        return object.keySet().iterator();
    }

    /**
     * A string member's text; any other member as JSON text.
     */
    public String getString(final String key) throws JSONException
    {
        final JsonElement value = object.get(key);
        if (value == null)
        {
            throw new JSONException("No member " + key);
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
