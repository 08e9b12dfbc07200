      * £JAX: parameters of the £JAX_* programs that write the answer
      * node: object, value, exec, end (> opens children, /> not)
     D£JAXT1           S              2
     D£JAXP1           S             10
     D£JAXK1           S             15
     D£JAXD1           S            256
     D£JAXOP           S            256
     D£JAXEN           S              2
      * row (values separated by |) or raw content
     D£JAXCP           S           5000
      * columns: code 1-10, text 11-39, object 40-60, i/o 61, length 62-65
     D£JAXSWK          S            100    DIM(50)
     D£JAXCOL          DS
     D £JAXCCD                 1     10
     D £JAXCTX                11     39
     D £JAXCOG                40     60
     D £JAXCIO                61     61
     D £JAXCLU                62     65
      * message: gravity INFO/WARNING/ERROR, text, mode
     D£JAXDSMSG        DS
     D £JAXMGRA                1     10
     D £JAXMTXT               11    266
     D £JAXMMOD              267    268
