      * B£SQLD01: Java program (SQL cursor); this source gives its parameters
      /COPY QILEGEN,£SQLD
     C     *ENTRY        PLIST
     C                   PARM                    £SQLD_FUNFU
     C                   PARM                    £SQLD_FUNME
     C                   PARM                    £SQLDTable
     C                   PARM                    £SQLDString
     C                   PARM                    £SQLD_ERROR
     C                   SETON                                        LR
