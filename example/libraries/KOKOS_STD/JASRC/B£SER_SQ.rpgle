      * B£SER_SQ: an RPG service on a cursor of B£SQLD01 over table 1(;;K),
      * on the connection of its reload-tables file (SQL or MongoDB).
      * Functions:
      * GRI  the rows of query INPUT, as records of method P(...): MAT, the
      *      default, gives a cell per column; CSV and G18 one cell
      * MAT2 the same, with the columns of RETINT MAT2
      * EXEC runs statement INPUT
      * A message tells the last status: 100 end of data, -1 error
      /COPY QILEGEN,£UIB
      /COPY QILEGEN,£JAX
      /COPY QILEGEN,£SQLD
     DI                S              5  0
     C     *ENTRY        PLIST
     C                   PARM                    £UIBDS
     C                   EVAL      £SQLDTable = £UIBK1
     C                   EVAL      £SQLDString = £UIBD1
     C                   EVAL      £SQLD_ERROR = *BLANKS
     C                   EVAL      £SQLD_FUNFU = 'OPEN'
     C                   CALL      'B£SQLD01'
     C                   PARM                    £SQLD_FUNFU
     C                   PARM                    £SQLD_FUNME
     C                   PARM                    £SQLDTable
     C                   PARM                    £SQLDString
     C                   PARM                    £SQLD_ERROR
     C                   IF        NOT £SQLD35 AND £UIBME = 'EXEC'
     C                   EVAL      £SQLD_FUNFU = 'EXEC'
     C                   CALL      'B£SQLD01'
     C                   PARM                    £SQLD_FUNFU
     C                   PARM                    £SQLD_FUNME
     C                   PARM                    £SQLDTable
     C                   PARM                    £SQLDString
     C                   PARM                    £SQLD_ERROR
     C                   ELSEIF    NOT £SQLD35
     C                   IF        £UIBME = 'MAT2'
     C                   EVAL      £SQLD_FUNFU = 'RETINT'
     C                   EVAL      £SQLD_FUNME = 'MAT2'
     C                   CALL      'B£SQLD01'
     C                   PARM                    £SQLD_FUNFU
     C                   PARM                    £SQLD_FUNME
     C                   PARM                    £SQLDTable
     C                   PARM                    £SQLDString
     C                   PARM                    £SQLD_ERROR
     C                   EVAL      I = 1
     C                   DOW       I <= 50
     C                   EVAL      £JAXSWK(I) = %SUBST(£SQLDString:I * 100 -
     C                             99:100)
     C                   EVAL      I = I + 1
     C                   ENDDO
     C                   CALL      '£JAX_AGRI'
     C                   PARM                    £JAXSWK
     C                   ELSE
     C                   EVAL      £SQLD_FUNFU = 'WRITE'
     C                   EVAL      £SQLD_FUNME = 'GRID'
     C                   CALL      'B£SQLD01'
     C                   PARM                    £SQLD_FUNFU
     C                   PARM                    £SQLD_FUNME
     C                   PARM                    £SQLDTable
     C                   PARM                    £SQLDString
     C                   PARM                    £SQLD_ERROR
     C                   ENDIF
     C                   EVAL      £SQLD_FUNFU = 'NXTREC'
     C                   EVAL      £SQLD_FUNME = £UIBPA
     C                   CALL      'B£SQLD01'
     C                   PARM                    £SQLD_FUNFU
     C                   PARM                    £SQLD_FUNME
     C                   PARM                    £SQLDTable
     C                   PARM                    £SQLDString
     C                   PARM                    £SQLD_ERROR
     C                   DOW       NOT £SQLD35 AND £SQLDCOD <> 100
     C                   EVAL      £JAXCP = £SQLDString
     C                   CALL      '£JAX_ARIG'
     C                   PARM                    £JAXCP
     C                   CALL      'B£SQLD01'
     C                   PARM                    £SQLD_FUNFU
     C                   PARM                    £SQLD_FUNME
     C                   PARM                    £SQLDTable
     C                   PARM                    £SQLDString
     C                   PARM                    £SQLD_ERROR
     C                   ENDDO
     C                   ENDIF
     C                   EVAL      £JAXMGRA = 'INFO'
     C                   EVAL      £JAXMMOD = 'PN'
     C                   IF        £SQLD35
     C                   EVAL      £JAXMGRA = 'ERROR'
     C                   ENDIF
     C                   EVAL      £JAXMTXT = 'Status ' + %CHAR(£SQLDCOD)
     C                   EVAL      £SQLD_FUNFU = 'CLOSE'
     C                   CALL      'B£SQLD01'
     C                   PARM                    £SQLD_FUNFU
     C                   PARM                    £SQLD_FUNME
     C                   PARM                    £SQLDTable
     C                   PARM                    £SQLDString
     C                   PARM                    £SQLD_ERROR
     C                   CALL      '£JAX_BMES'
     C                   PARM                    £JAXDSMSG
     C                   SETON                                        LR
