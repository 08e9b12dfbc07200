      * Functions on object/attribute/value (£OAV). The Java program Bua3OAV0
      * runs it; this source gives its parameters.
     D £OAVFU          S             10
     D £OAVME          S             10
     D £OAVT1          S              2
     D £OAVP1          S             10
     D £OAVC1          S             30
     D £OAVAT          S             10
     D £OAVOT          S              2
     D £OAVOP          S             10
     D £OAVCT          S            256
     D £OAVOV          S            256
     D £OAV35          S              1
     D £OAVDO          DS
     D  £OAVO_VAES                  256
     C     *ENTRY        PLIST
     C                   PARM                    £OAVFU
     C                   PARM                    £OAVME
     C                   PARM                    £OAVT1
     C                   PARM                    £OAVP1
     C                   PARM                    £OAVC1
     C                   PARM                    £OAVAT
     C                   PARM                    £OAVOT
     C                   PARM                    £OAVOP
     C                   PARM                    £OAVCT
     C                   PARM                    £OAVOV
     C                   PARM                    £OAV35
     C                   PARM                    £OAVDO
     C                   SETON                                        LR
