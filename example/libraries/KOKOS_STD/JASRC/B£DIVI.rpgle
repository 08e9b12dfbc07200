      * B£DIVI: £DIVR = £DIVA / £DIVB (fails when £DIVB is zero)
     D£DIVA            S              9  2
     D£DIVB            S              9  2
     D£DIVR            S             15  5
     C     *ENTRY        PLIST
     C                   PARM                    £DIVA
     C                   PARM                    £DIVB
     C                   PARM                    £DIVR
     C                   EVAL      £DIVR = £DIVA / £DIVB
     C                   SETON                                        LR
