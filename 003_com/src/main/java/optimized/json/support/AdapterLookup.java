package optimized.json.support;

/** The name some info classes give TypeAdapterLookup. */
public class AdapterLookup extends TypeAdapterLookup
{
}
