      * B£DEC0: the description of object type £DECTP, parameter £DECPA,
      * code £DECCD; £DEC35 1 when there is no code
      /COPY QILEGEN,£DEC
     C     *ENTRY        PLIST
     C                   PARM                    £DECTP
     C                   PARM                    £DECPA
     C                   PARM                    £DECCD
     C                   PARM                    £DECDO
     C                   PARM                    £DEC35
     C                   EVAL      £DEC35 = '0'
     C                   IF        £DECCD = *BLANKS
     C                   EVAL      £DEC35 = '1'
     C                   EVAL      £DECO_DESC = *BLANKS
     C                   ELSEIF    £DECTP = 'OG'
     C                   EVAL      £DECO_DESC = 'Object type ' + %TRIM(£DECCD)
     C                   ELSE
     C                   EVAL      £DECO_DESC = %TRIM(£DECCD) + ' (' +
     C                             %TRIM(£DECTP) + %TRIM(£DECPA) + ')'
     C                   ENDIF
     C                   SETON                                        LR
