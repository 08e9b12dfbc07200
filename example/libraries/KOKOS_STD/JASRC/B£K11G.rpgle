      * The parameters of B£K11G, run by the Java program Bua3K11G
      /COPY QILEGEN,£K11
     C     *ENTRY        PLIST
     C                   PARM                    £K11DI
     C                   PARM                    £K11DO
     C                   PARM                    $K11SK
     C                   PARM                    $K11EK
     C                   PARM                    £K11SO
     C                   PARM                    £K11GO
     C                   SETON                                        LR
