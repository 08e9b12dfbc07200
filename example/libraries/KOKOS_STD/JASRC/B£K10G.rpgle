      * The parameters of B£K10G, run by the Java program Bua3K10G
      /COPY QILEGEN,£K10
     C     *ENTRY        PLIST
     C                   PARM                    £K10DI
     C                   PARM                    £K10DO
     C                   PARM                    $K10SK
     C                   SETON                                        LR
