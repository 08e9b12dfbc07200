      * £SQLD: parameters of B£SQLD01, the SQL (or MongoDB) cursor
      * function OPEN NXTREC RETINT EXEC WRITE CLOSE; method MAT CSV G18
      * MAT2 GRID; table (its reload connection) and statement or record
     D£SQLD_FUNFU      S             10
     D£SQLD_FUNME      S             10
     D£SQLDTable       S             30
     D£SQLDString      S           5000
      * £SQLD35 on after an error; £SQLDCOD 0, 100 end of data, -1 error
     D£SQLD_ERROR      DS
     D £SQLD35                 1      1N
     D £SQLDCOD                2      6S 0
