package optimized.json.support;

/** The name some info classes give the field id writer. */
public class FieldNameWriter extends FieldIdWriter
{
}
