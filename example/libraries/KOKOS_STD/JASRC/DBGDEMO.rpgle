     D TOTAL           S              5  0 INZ(0)
     D COUNT           S              5  0 INZ(0)
     D £JAXT1          S              2    INZ('NR')
     D £JAXP1          S             10
     D £JAXK1          S             15
     D £JAXD1          S             30    INZ('DBGDEMO total')
     D £JAXOP          S             10
     D £JAXEN          S              2    INZ('/>')
      /COPY QRPGLESRC,DBGCPY
     C                   DOW       COUNT < 3
     C                   EVAL      COUNT = COUNT + 1
     C                   EVAL      TOTAL = TOTAL + COUNT * STEP
     C                   ENDDO
     C                   EVAL      £JAXK1 = %CHAR(TOTAL)
     C                   CALL      '£JAX_ADDO'
     C                   PARM                    £JAXT1
     C                   PARM                    £JAXP1
     C                   PARM                    £JAXK1
     C                   PARM                    £JAXD1
     C                   PARM                    £JAXOP
     C                   PARM                    £JAXEN
     C                   SETON                                        LR
