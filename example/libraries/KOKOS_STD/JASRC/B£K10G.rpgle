      * The parameters of B£K10G, a Java program (com.telbetix.kokos.program.Bua3K10G)
      /COPY QILEGEN,£K10
     C     *ENTRY        PLIST
     C                   PARM                    £K10DI
     C                   PARM                    £K10DO
     C                   PARM                    $K10SK
     C                   SETON                                        LR
