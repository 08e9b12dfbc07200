      * Entity management (£K89). The Java program Bua3K89G runs it;
      * this source gives its parameters.
     D £K89I_FU        S             10
     D £K89I_ME        S             10
     D £K89I_TP        S             15
     D £K89I_CD        S             30
     D £K89I_PA        S           1000
     D £K89O_35        S              1N
     D £K89O_VA        S            500
     C     *ENTRY        PLIST
     C                   PARM                    £K89I_FU
     C                   PARM                    £K89I_ME
     C                   PARM                    £K89I_TP
     C                   PARM                    £K89I_CD
     C                   PARM                    £K89I_PA
     C                   PARM                    £K89O_35
     C                   PARM                    £K89O_VA
     C                   SETON                                        LR
