      * £PDS: status of the last CALL that failed (KokosPDSMgr fills it)
     D£PDS            SDS
     D £PDSNP                  1     10
     D £PDSSI                 11     18
     D £PDSMI                 19     25
     D £PDSTX                 26    105
     D £PDSPR                106    108S 0
