      * B£SER_FL: an RPG service on file CLIENTS (its reload connection and
      * RELOAD_METADATA/CLIENTS.json). Functions, client code 1(;;K):
      * WRT  writes the client, name INPUT and credit P(...), reads it back
      * DEL  deletes the client; a second CHAIN finds it no more
      * LST  lists the clients
     FCLIENTS   UF A E           K DISK
      /COPY QILEGEN,£UIB
      /COPY QILEGEN,£JAX
     DKEY              S             10
     C     *ENTRY        PLIST
     C                   PARM                    £UIBDS
     C                   EVAL      KEY = £UIBK1
     C                   IF        £UIBME = 'DEL'
     C     KEY           CHAIN     CLIENTS                            90
     C                   IF        NOT *IN90
     C                   DELETE    CLIENTSR
     C     KEY           CHAIN     CLIENTS                            91
     C                   ENDIF
     C                   EVAL      £JAXMGRA = 'INFO'
     C                   EVAL      £JAXMMOD = 'PN'
     C                   IF        *IN90
     C                   EVAL      £JAXMTXT = 'Client ' + %TRIM(KEY) +
     C                             ' not found'
     C                   ELSEIF    *IN91
     C                   EVAL      £JAXMTXT = 'Client ' + %TRIM(KEY) +
     C                             ' deleted'
     C                   ELSE
     C                   EVAL      £JAXMGRA = 'ERROR'
     C                   EVAL      £JAXMTXT = 'Client ' + %TRIM(KEY) +
     C                             ' still there'
     C                   ENDIF
     C                   CALL      '£JAX_AMES'
     C                   PARM                    £JAXDSMSG
     C                   ELSE
     C                   EVAL      £JAXCCD = 'CLCODE'
     C                   EVAL      £JAXCTX = 'Code'
     C                   EVAL      £JAXCOG = 'CNCLI'
     C                   EVAL      £JAXCIO = 'O'
     C                   EVAL      £JAXSWK(1) = £JAXCOL
     C                   EVAL      £JAXCCD = 'CLNAME'
     C                   EVAL      £JAXCTX = 'Name'
     C                   EVAL      £JAXCOG = *BLANKS
     C                   EVAL      £JAXCIO = 'O'
     C                   EVAL      £JAXSWK(2) = £JAXCOL
     C                   EVAL      £JAXCCD = 'CLCRED'
     C                   EVAL      £JAXCTX = 'Credit'
     C                   EVAL      £JAXCOG = 'NR'
     C                   EVAL      £JAXCIO = 'O'
     C                   EVAL      £JAXSWK(3) = £JAXCOL
     C                   CALL      '£JAX_AGRI'
     C                   PARM                    £JAXSWK
     C                   IF        £UIBME = 'WRT'
     C                   EVAL      CLCODE = KEY
     C                   EVAL      CLNAME = £UIBD1
     C                   EVAL      CLCRED = %INT(%TRIM(£UIBPA))
     C                   WRITE     CLIENTSR
     C                   EVAL      CLNAME = *BLANKS
     C                   EVAL      CLCRED = 0
     C     KEY           CHAIN     CLIENTS                            90
     C                   ELSE
     C                   READ      CLIENTS                                90
     C                   ENDIF
      * the record read, and for LST the next ones
     C                   DOW       NOT *IN90
     C                   EVAL      £JAXCP = %TRIM(CLCODE) + '|' + %TRIM(CLNAME)
     C                             + '|' + %CHAR(CLCRED)
     C                   CALL      '£JAX_ARIG'
     C                   PARM                    £JAXCP
     C                   IF        £UIBME = 'LST'
     C                   READ      CLIENTS                                90
     C                   ELSE
     C                   SETON                                        90
     C                   ENDIF
     C                   ENDDO
     C                   ENDIF
     C                   SETON                                        LR
