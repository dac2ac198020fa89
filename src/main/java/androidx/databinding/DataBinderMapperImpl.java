package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, as the data-binding compiler writes it for the app: it joins
 * the app's own mapper (and, through it, the library adapters' mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.teltario.mbsw.vivowatch_2.DataBinderMapperImpl());
  }
}
