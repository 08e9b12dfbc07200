      * B£SER_GW: an RPG service that sends to the gateways of the SCP_SET setup
      * LOA37_GTW / LOA38_GTW through the Java programs B£K10G and B£K11G.
      * K10  the field 1(;;<name>) with the INPUT as value; answers the field
      *      the gateway sent back as a message <name>=<value>
      * K11  the request GTW.<method of 1(;;<method>)> with payload P(...) and
      *      the field LONG = INPUT; answers the gateway content as raw data
      /COPY QILEGEN,£UIB
      /COPY QILEGEN,£JAX
      /COPY QILEGEN,£K10
      /COPY QILEGEN,£K11
     C     *ENTRY        PLIST
     C                   PARM                    £UIBDS
     C                   IF        £UIBME = 'K10'
     C                   EVAL      £K10I_FU = 'SND'
     C                   EVAL      £K10I_ME = 'OUT'
     C                   EVAL      £K10I_SB = 'GTW.FIELDS'
     C                   EVAL      £K10S_NM = £UIBK1
     C                   EVAL      £K10S_VA = £UIBD1
     C                   EVAL      $K10SK(1) = £K10S
     C                   CALL      'B£K10G'
     C                   PARM                    £K10DI
     C                   PARM                    £K10DO
     C                   PARM                    $K10SK
     C                   EVAL      £K10S = $K10SK(1)
     C                   EVAL      £JAXMGRA = 'INFO'
     C                   EVAL      £JAXMMOD = 'PN'
     C                   EVAL      £JAXMTXT = %TRIM(£K10S_NM) + '=' +
     C                             %TRIM(£K10S_VA)
     C                   IF        £K10O_35
     C                   EVAL      £JAXMGRA = 'ERROR'
     C                   EVAL      £JAXMTXT = 'The gateway refused the fields'
     C                   ENDIF
     C                   CALL      '£JAX_AMES'
     C                   PARM                    £JAXDSMSG
     C                   ELSEIF    £UIBME = 'K11'
     C                   EVAL      £K11I_FU = 'SND'
     C                   EVAL      £K11I_ME = 'REQ'
     C                   EVAL      £K11I_SB = 'GTW.' + %TRIM(£UIBK1)
     C                   EVAL      £K11I_PL = £UIBPA
     C                   EVAL      £K11E_NM = 'LONG'
     C                   EVAL      £K11E_VA = £UIBD1
     C                   EVAL      $K11EK(1) = £K11E
     C                   CALL      'B£K11G'
     C                   PARM                    £K11DI
     C                   PARM                    £K11DO
     C                   PARM                    $K11SK
     C                   PARM                    $K11EK
     C                   PARM                    £K11SO
     C                   PARM                    £K11GO
     C                   EVAL      £JAXCP = £K11SO
     C                   CALL      '£JAX_ADDCON'
     C                   PARM                    £JAXCP
     C                   CALL      '£JAX_FIN0'
     C                   ENDIF
     C                   SETON                                        LR
