      * Functions on object classes (£K04). The Java program Bua3K04G runs it;
      * this source gives its parameters.
     D £K04FU          S             10
     D £K04DI          DS
     D  £K04I_OG                     15
     D £K04DO          DS
     D  £K04O_FG                      3
     D  £K04O_TT                      1
     D £K0435          S              1N
     D £K0436          S              1N
     C     *ENTRY        PLIST
     C                   PARM                    £K04FU
     C                   PARM                    £K04DI
     C                   PARM                    £K04DO
     C                   PARM                    £K0435
     C                   PARM                    £K0436
     C                   SETON                                        LR
