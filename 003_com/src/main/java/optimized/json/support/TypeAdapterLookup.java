package optimized.json.support;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * The adapter an info class writes a field with: the declared type's adapter, or the value's own
 * class's adapter when the field is declared as Object. The info classes call it under several names.
 */
public class TypeAdapterLookup
{
    @SuppressWarnings("unchecked")
    public static <T> TypeAdapter<T> adapterOfType(Gson gson, TypeToken<T> type, T value)
    {
        if (value != null && type.getRawType() == Object.class)
        {
            return (TypeAdapter<T>) gson.getAdapter(value.getClass());
        }
        return gson.getAdapter(type);
    }

    public static <T> TypeAdapter<T> adapterOf(Gson gson, Class<T> type, T value)
    {
        return adapterOfType(gson, TypeToken.get(type), value);
    }

    public static <T> TypeAdapter<T> adapterFor(Gson gson, Class<T> type, T value)
    {
        return adapterOf(gson, type, value);
    }

    public static <T> TypeAdapter<T> adapterFor(Gson gson, TypeToken<T> type, T value)
    {
        return adapterOfType(gson, type, value);
    }

    public static <T> TypeAdapter<T> adapterForClass(Gson gson, Class<T> type, T value)
    {
        return adapterOf(gson, type, value);
    }

    public static <T> TypeAdapter<T> adapter(Gson gson, Class<T> type, T value)
    {
        return adapterOf(gson, type, value);
    }

    public static <T> TypeAdapter<T> adapter(Gson gson, TypeToken<T> type, T value)
    {
        return adapterOfType(gson, type, value);
    }

    public static <T> TypeAdapter<T> getAdapter(Gson gson, Class<T> type, T value)
    {
        return adapterOf(gson, type, value);
    }

    public static <T> TypeAdapter<T> getAdapter(Gson gson, TypeToken<T> type, T value)
    {
        return adapterOfType(gson, type, value);
    }

    public static <T> TypeAdapter<T> lookup(Gson gson, Class<T> type, T value)
    {
        return adapterOf(gson, type, value);
    }

    public static <T> TypeAdapter<T> lookup(Gson gson, TypeToken<T> type, T value)
    {
        return adapterOfType(gson, type, value);
    }

    public static <T> TypeAdapter<T> adapterForType(Gson gson, TypeToken<T> type, T value)
    {
        return adapterOfType(gson, type, value);
    }

    public static <T> TypeAdapter<T> adapterForToken(Gson gson, TypeToken<T> type, T value)
    {
        return adapterOfType(gson, type, value);
    }

    public static <T> TypeAdapter<T> getTokenAdapter(Gson gson, TypeToken<T> type, T value)
    {
        return adapterOfType(gson, type, value);
    }

    public static <T> TypeAdapter<T> getTypeTokenAdapter(Gson gson, TypeToken<T> type, T value)
    {
        return adapterOfType(gson, type, value);
    }
}
