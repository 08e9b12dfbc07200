      * £JAX_AMES: Java program (message); this source gives its parameters
      /COPY QILEGEN,£JAX
     C     *ENTRY        PLIST
     C                   PARM                    £JAXDSMSG
     C                   SETON                                        LR
