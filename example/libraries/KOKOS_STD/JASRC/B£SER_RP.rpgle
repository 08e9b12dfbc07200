      * B£SER_RP: an RPG service; it reads the FUN from £UIBDS and answers
      * through the £JAX_* programs. Functions:
      * TRE  a node 1(T;P;K) with value P(...) and a child with the INPUT
      * EXB  a table: columns Code (object 1(T;P)) and Text, one row
      * MSG  the INPUT as a message, and a message added at the end
      * CON  the INPUT as raw data, after waiting P(...) seconds (B£WAIT)
      * DIV  100 / INPUT by B£DIVI; when that fails, its error (£PDS)
      * CNT  how many times the session called CNT (symbol table)
      /COPY QILEGEN,£UIB
      /COPY QILEGEN,£JAX
      /COPY QILEGEN,£PDS
     D£DSPMSG          S             52
     D£WAITS           S              5  0
     DCOUNT            S              5  0
     D£DIVA            S              9  2
     D£DIVB            S              9  2
     D£DIVR            S             15  5
     C     *ENTRY        PLIST
     C                   PARM                    £UIBDS
     C                   EVAL      £DSPMSG = %TRIM(£UIBFU) + ' ' + %TRIM(£UIBME)
     C                             + ' ' + %TRIM(£UIBK1)
     C     £DSPMSG       DSPLY
     C                   IF        £UIBME = 'TRE'
     C                   EVAL      £JAXT1 = £UIBT1
     C                   EVAL      £JAXP1 = £UIBP1
     C                   EVAL      £JAXK1 = £UIBK1
     C                   EVAL      £JAXD1 = £UIBPA
     C                   EVAL      £JAXEN = '>'
     C                   CALL      '£JAX_ADDO'
     C                   PARM                    £JAXT1
     C                   PARM                    £JAXP1
     C                   PARM                    £JAXK1
     C                   PARM                    £JAXD1
     C                   PARM                    £JAXOP
     C                   PARM                    £JAXEN
     C                   EVAL      £JAXT1 = *BLANKS
     C                   EVAL      £JAXP1 = *BLANKS
     C                   EVAL      £JAXK1 = %TRIM(£UIBK1) + '.1'
     C                   EVAL      £JAXD1 = £UIBD1
     C                   EVAL      £JAXEN = '/>'
     C                   CALL      '£JAX_ADDO'
     C                   PARM                    £JAXT1
     C                   PARM                    £JAXP1
     C                   PARM                    £JAXK1
     C                   PARM                    £JAXD1
     C                   PARM                    £JAXOP
     C                   PARM                    £JAXEN
     C                   CALL      '£JAX_CLOO'
     C                   ELSEIF    £UIBME = 'EXB'
     C                   EVAL      £JAXCCD = 'COD'
     C                   EVAL      £JAXCTX = 'Code'
     C                   EVAL      £JAXCOG = £UIBT1 + £UIBP1
     C                   EVAL      £JAXCIO = 'O'
     C                   EVAL      £JAXSWK(1) = £JAXCOL
     C                   EVAL      £JAXCCD = 'TXT'
     C                   EVAL      £JAXCTX = 'Text'
     C                   EVAL      £JAXCOG = *BLANKS
     C                   EVAL      £JAXCIO = 'O'
     C                   EVAL      £JAXSWK(2) = £JAXCOL
     C                   CALL      '£JAX_AGRI'
     C                   PARM                    £JAXSWK
     C                   EVAL      £JAXCP = %TRIM(£UIBK1) + '|' + %TRIM(£UIBD1)
     C                   CALL      '£JAX_ARIG'
     C                   PARM                    £JAXCP
     C                   ELSEIF    £UIBME = 'MSG'
     C                   EVAL      £JAXMGRA = 'INFO'
     C                   EVAL      £JAXMTXT = £UIBD1
     C                   EVAL      £JAXMMOD = 'PN'
     C                   CALL      '£JAX_AMES'
     C                   PARM                    £JAXDSMSG
     C                   EVAL      £JAXMGRA = 'WARNING'
     C                   EVAL      £JAXMTXT = 'Sent by ' + £UIBFU
     C                   CALL      '£JAX_BMES'
     C                   PARM                    £JAXDSMSG
     C                   ELSEIF    £UIBME = 'CON'
     C                   EVAL      £WAITS = %INT(%TRIM(£UIBPA))
     C                   CALL      'B£WAIT'
     C                   PARM                    £WAITS
     C                   EVAL      £JAXCP = £UIBD1
     C                   CALL      '£JAX_ADDCON'
     C                   PARM                    £JAXCP
     C                   CALL      '£JAX_FIN0'
     C                   ELSEIF    £UIBME = 'DIV'
     C                   EVAL      £DIVA = 100
     C                   EVAL      £DIVB = %INT(%TRIM(£UIBD1))
     C                   CALL      'B£DIVI'                             99
     C                   PARM                    £DIVA
     C                   PARM                    £DIVB
     C                   PARM                    £DIVR
     C                   IF        *IN99
     C                   EVAL      £JAXMGRA = 'ERROR'
     C                   EVAL      £JAXMTXT = %TRIM(£PDSNP) + ' failed: ' +
     C                             £PDSTX
     C                   ELSE
     C                   EVAL      £JAXMGRA = 'INFO'
     C                   EVAL      £JAXMTXT = '100 / ' + %TRIM(£UIBD1) + ' = ' +
     C                             %CHAR(£DIVR)
     C                   ENDIF
     C                   CALL      '£JAX_AMES'
     C                   PARM                    £JAXDSMSG
     C                   ELSEIF    £UIBME = 'CNT'
     C                   EVAL      COUNT = COUNT + 1
     C                   EVAL      £JAXCP = 'Call ' + %CHAR(COUNT) + ' of ' +
     C                             %TRIM(£UIBFU) + ' CNT'
     C                   CALL      '£JAX_ADDCON'
     C                   PARM                    £JAXCP
     C                   ENDIF
     C                   SETON                                        LR
