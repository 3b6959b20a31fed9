package jp.brironor;

import jp.akunososhiki_globalClass.AdManager;
import jp.akunososhiki_globalClass.CardManager;
import jp.akunososhiki_globalClass.DataStore;
import jp.akunososhiki_globalClass.DebugFlags;
import jp.akunososhiki_globalClass.GameConfig;
import jp.akunososhiki_globalClass.GameUtil;
import jp.akunososhiki_globalClass.Graphics;
import jp.akunososhiki_globalClass.SoundPlayer;
import jp.akunososhiki_globalClass.Sprite;

import play_billing.purchase.Purchase;

public class GameScreen
{
	public int  phase;
	public boolean isResultShown;
	
	public int						  playerScore;
	public int						  scoreTarget3;
	public int						  bombCount;
	public int						  bombTimer;
	public int						  baseScore;
	public int						  bonusScore;
	public int						  animTimer;

	public String[] buttonLabels = new String[3];

	public Sprite[]					buttonSprites = new Sprite[11];

		Sprite                                    iconSprites[] = new Sprite[1];

		public int tweetState;
	int						  columnCount = 3;
	public int						  defaultMode;
	public int						  hellFlag;
	float							 offsetX   = 0.0f;
	float							 offsetY   = 0.0f;
	int						frameCount = 0;

	int comboCount2 = 0;
	public int flagBonusA;
	int pendingAction2;

		public int			  dragOffset;
		public boolean         hideButtons;

	public MenuItem[] items;

	int                      layoutOffset;

	int         lastPickedIndex;
	float       lastPickedTime;

	public boolean disabled=false;
	public static int[][][] buttonLayouts;
	public static int[][][] glyphMetricsWide;
		public static int	launchCount;

		public static int        frameCounter;
		
		public boolean           adAvailable;
		public static boolean    debugMode;
		public static int        selectedStage;
		int            frame;
	int            pendingCode;
	public int                      pendingAction;




	public void resetGame()
	{
		// On the first launch all sprites are reloaded and the result is shown; later launches
		// only load iconSprites.
		if( GameScreen.launchCount < 1 )
		{
			reloadSprites();
		}
		else
		{
			engine.loadSprites( iconSprites );
		}

		phase = 1;
		debugMode = true;
		dialogHost.close( pendingAction );
		// -1 marks no pending action after the close above.
		pendingAction = -1;
		animTimer = 0;
		frame = 0;
		GameScreen.frameCounter = 0;
		if( adManager.visible ) adManager.setVisible( false );

		soundPlayer.play( 1100 );

		engine.pendingTransition = false;
		
		if( GameScreen.launchCount < 1 ) isResultShown = true;
		if( hideButtons ) isResultShown = true;
	}

	AdManager adManager;

	DataStore  dialogHost;
	
	GameUtil engine;
	GameConfig          config;
	SoundPlayer      soundPlayer;
	Graphics            canvasRenderer;
	CardManager inputHandler;
	public Purchase purchase;
	boolean[] clickedButtons;

	void showShareDialog()
	{
		defaultMode = 11;
		// Even when no dialog opens, the mode is set and the game is saved.
		if( dialogHost.isShowing() || ! adAvailable )
		{
			saveGame();
			return;
		}
	 	if( adManager.canShare() )
	 	{
	 		// Zero turns on the button overlay in drawFrame; pendingAction2 = 1 marks a share
	 		// awaiting onTweetResult.
	 		lastPickedIndex = 0;
	 		pendingAction2 = 1;
	 		
			String title = "";
			String btnText = "";
			String message = "";
	
			if( GameConfig.isJapanese )
			{
				title = GameUtil.concat( new Object[]{ "【", buttonLabels[1], "】" } );
				message = GameUtil.concat( "ＳＮＳ投稿で即ゲット！\n(または", buttonLabels[0], "のスコア\n", playerScore, "pでゲット)\n\n" );
				btnText = "とじる";
				layoutOffset = 5;
			}
			else if( GameConfig.isKorean )
			{
				title = GameUtil.concat( new Object[]{ "【", buttonLabels[1], "】" } );
				message = GameUtil.concat( "SNS 이용하면 바로 GET\n(아니면\u3000", buttonLabels[0], "의 스코어\n", playerScore, "p로 GET)\n\n" );
				btnText = GameUtil.toText( "닫기" );
				layoutOffset = 5;
			}
			else
			{
				title = GameUtil.concat( new Object[]{ "[", buttonLabels[1], "]" } );
				message = GameUtil.concat( "Share with SNS and get it now!\n(Or by scoring ", playerScore, "pts in ", buttonLabels[0], ".)\n\n" );
				btnText = "CLOSE";
				layoutOffset = 5;
			}
			
			dialogHost.showDialog( new ShareDialog( this, title, message, btnText, null, null ));
	 	}
		else
		{
			String title, text;
			
			if ( GameConfig.isJapanese )
			{
				title = GameUtil.concat( new Object[]{ "【", buttonLabels[1], "】" } );
				text = GameUtil.concat( buttonLabels[0], "のスコア\n", playerScore, "pでゲット!!" );
			}
			else if( GameConfig.isKorean )
			{
				title = GameUtil.concat( new Object[]{ "【", buttonLabels[1], "】" } );
				text = GameUtil.concat( buttonLabels[0], "의\u3000스코어\n", playerScore, "로 GET!!" );
			}
			else
			{
				title = GameUtil.concat( new Object[]{ "[", buttonLabels[1], "]" } );
	 			text = GameUtil.concat( "Get by scoring\n", playerScore, "pts in ", buttonLabels[0], "!!" );
			}
			dialogHost.showMessage( title, text );
		}
		soundPlayer.play( 1100 );
		saveGame();
	}
	
	void showBestShareDialog()
	{
		hellFlag = 11;
		if( dialogHost.isShowing() || ! adAvailable )
		{
			saveGame();
			return;
		}
	 	// Once flagBonusA is set, the score/total message is shown instead of the share offer.
	 	if( flagBonusA == 0 && adManager.canShare() )
	 	{
	 		lastPickedIndex = 0;
	 		pendingAction2 = 1;
	 		
			String title = "";
			String btnText = "";
			String message = "";
	
			if( GameConfig.isJapanese )
			{
				title = GameUtil.concat( new Object[]{ "【", buttonLabels[2], "】" } );
				message = GameUtil.concat( "ＳＮＳ投稿で即ゲット！\n(または", buttonLabels[1], "のスコア\n", scoreTarget3, "pでゲット)\n\n" );

				btnText = "とじる";
				layoutOffset = 5;
			}
			else if( GameConfig.isKorean )
			{
				title = GameUtil.concat( new Object[]{ "【", buttonLabels[2], "】" } );
				message = GameUtil.concat( "SNS 이용하면 바로 GET\n(아니면\u3000", buttonLabels[1], "의 스코어\n", scoreTarget3, "p로 GET)\n\n" );

				btnText = GameUtil.toText( "닫기" );
				layoutOffset = 5;
			}
			else
			{
				title = GameUtil.concat( new Object[]{ "[", buttonLabels[2], "]" } );
				message = GameUtil.concat( "Share with SNS and get it now!\n(Or by scoring ", scoreTarget3, "pts in ", buttonLabels[1], ".)\n\n" );

				btnText = "CLOSE";
				layoutOffset = 5;
			}
			
			dialogHost.showDialog( new BestShareDialog( this, title, message, btnText, null, null ));
	 	}
		else
		{
			int final_score = baseScore + bonusScore;
			String title, text;
			
	 		if( GameConfig.isJapanese )
			{
				title = GameUtil.concat( new Object[]{ "【", buttonLabels[2], "】ゲットのチャンス!!" } );
				text = GameUtil.concat( buttonLabels[1], "のスコア\n", scoreTarget3, "pでゲット!!\n\n※またはトータルスコア\n",
					dragOffset / 10000, "万でゲット\n(現在：", final_score, "p)" );
			}
			else if( GameConfig.isKorean )
			{
				title = GameUtil.concat( new Object[]{ "【", buttonLabels[2], "】" } );
				text = GameUtil.concat( buttonLabels[1], "의\u3000스코어\n", scoreTarget3, "로 GET!!\n\n※아니면 토탈 스코어\n", dragOffset / 10000, "만으로 GET\n(현재：", final_score, "p)" );
			}
			else
			{
				title = GameUtil.concat( new Object[]{ "[", buttonLabels[2], "]" } );
	 			text = GameUtil.concat( "Get by scoring\n", scoreTarget3, "pts in ", buttonLabels[1], "!!\n\n※Or the total score of\n",
					dragOffset, "pts to reveal.\n(Current:", final_score, "pts)" );
	 		}
			
			dialogHost.showMessage( title, text );
		}
		soundPlayer.play( 1100 );
		saveGame();
	}
	
	void showRankCardDialog()
	{
		// onTweetResult unlocks only while hellFlag is still 51.
		hellFlag = 51;
		String title, text, btnText, btnText2;
		
	 	if( GameConfig.isJapanese )
	 	{
			title = GameUtil.concat( new Object[]{ "【", buttonLabels[2], "】GETのチャンス!!" } );
			btnText = GameUtil.toText( "とじる" );
			if( inputHandler.rankCards[1] >= 0 )
			{
				text = GameUtil.concat( new Object[]{ "【", buttonLabels[1], "】の\nランクカードツイートで即ゲット！" } );
				btnText2 = GameUtil.toText( "ツイートする" );
			}
			else
			{
				text = GameUtil.concat( new Object[]{ "【", buttonLabels[1], "】の\nランクカードツイートで即ゲット！\n\n※カードはランキング上位50％でGET!" } );
				btnText2 = GameUtil.toText( "ランキングを見る" );
			}
		}
		else if( GameConfig.isKorean )
	 	{
			title = GameUtil.concat( new Object[]{ "【", buttonLabels[2], "】" } );
			btnText = GameUtil.toText( "닫는다" );
			if( inputHandler.rankCards[1] >= 0 )
			{
				text = GameUtil.concat( new Object[]{ "【", buttonLabels[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!" } );
				btnText2 = GameUtil.toText( "트윗한다" );
			}
			else
			{
				text = GameUtil.concat( new Object[]{ "【", buttonLabels[1], "】에서\n랭킹 카드 첨부해서 트윗하면\n곧바로 GET!!" } );
				btnText2 = GameUtil.toText( "랭킹" );
			}
		}
		else
		{
			title = GameUtil.concat( new Object[]{ "[", buttonLabels[2], "]" } );
			btnText = GameUtil.toText( "cancel" );

	 		if( inputHandler.rankCards[1] >= 0 )
	 		{
				text = GameUtil.concat( new Object[]{ "Get by tweet with RANK CARD of [", buttonLabels[1], "]!" } );
				btnText2 = GameUtil.toText( "tweet" );
	 		}
	 		else
	 		{
				text = GameUtil.concat( new Object[]{ "Get by tweet with RANK CARD of [", buttonLabels[1], "]!" } );
				btnText2 = GameUtil.toText( "ranking" );
	 		}
		}

		dialogHost.showDialog( new RankCardDialog( this, title, text, btnText, btnText2, null ));

		soundPlayer.play( 1100 );

		tweetState = 1;
		saveGame();
	}
	
	public boolean onTweetResult( String code, int result )
	{
		// The attachment is cleared on every result, handled or not.
		inputHandler.setAttachment( (String) null );
		boolean isConsumed = false;
		
		if( tweetState == 10 ) //コンティニューハートを1つプレゼント
		{
			String title = "Thank you for your tweet!";
			String text  = "<<coninue heart>>\n present for you!\n\nMany thanks!";
			
			if( GameConfig.isJapanese )
			{
				title = "ツイートありがとう\nございます！";
				text  = "《コンティニューハート》\nを１つプレゼントいたしました！\n\nまた何かあれば\nつぶやいてみてくださいね！";
			}
	
			if( GameConfig.isKorean )
			{
				title = "트윗해 주셔서 감사드립니다!";
				text  = "《CONTINUE HEART》\n를 하나 증정해 드리겠습니다!\n\n또 뭔가 있으면\n트윗해 주세요!";
			}
			
			dialogHost.showMessage( title, text );

			// Each grant uses the next slot, so bombCount + 2 must stay inside purchase.d. The
			// slot is set before the increment.
			purchase.d[ bombCount+ 2 ] = true;
			bombCount++;

			// Moving off 10 stops a later result from granting again.
			tweetState = -2;
			saveGame();
			isConsumed = true;
		}

		// These checks are separate ifs, so one result can trigger more than one branch. hellFlag
		// 51 is set only by showRankCardDialog.
		if( code != null && code.equals( "twitterImage" ) &&
			( GameScreen.selectedStage == 1 || GameScreen.selectedStage == 2 ) && inputHandler.rankCards[1] >= 0 && hellFlag == 51 )
		{
			String title = GameUtil.toText( "Thank you for your tweet!" );
	 		String text = GameUtil.concat( new Object[]{ "[", buttonLabels[2], "] available now!" } );

			if( GameConfig.isJapanese )
			{
		 		title = GameUtil.toText( "ツイートありがとう\nございます！" );
		 		text = GameUtil.concat( new Object[]{ "【", buttonLabels[2], "】が\n解放されました！" } );
			}
			
			if( GameConfig.isKorean )
			{
		 		title = GameUtil.toText( "트윗해 주셔서 감사드립니다!" );
		 		text = GameUtil.concat( new Object[]{ "【", buttonLabels[2], "】가\n해제되었습니다!!" } );
			}
			
			dialogHost.showMessage( title, text );
			unlockSHellMode();
			isConsumed = true;
		}
		
		// Pairs with pendingAction2 = 1 set by the share dialogs. Setting flagBonusA makes
		// showBestShareDialog fall back to the message branch.
		if( code != null && code.equals( "twitter" ) && pendingAction2 == 1 )
		{
			pendingAction2 = 3;
			flagBonusA = 1;
			
			saveGame();
			saveMainHero();
			isConsumed = true;
		}
		
		return isConsumed;
	}

	void updateButtons()
	{
		// Cleared first so every early return leaves no hit reported.
		comboCount2 = 0;

		if ( disabled || !adManager.isReady() || !dialogHost.isIdle()
				|| ( bombTimer < 3 && ! DebugFlags.enabled ) )
		{
			return;
		}

		float[] rect;

		rect = new float[]{
				5       +GameConfig.originX,
				GameConfig.originY +100 +5, 60, 60};
		if( config.isTallLayout )
		{
			rect = new float[]{
					        5       +GameConfig.originX,
					GameConfig.originY +260 +GameConfig.extraHeight/2.0f +5, 60, 60};
		}

		float rect2[][] =
			{	rect,
					 new float[]{ rect[0] +15 +60,                             rect[1],  60, 60 },
					 new float[]{ GameConfig.contentWidth +  GameConfig.originX -5 -60,         rect[1],  60, 60 },
					 new float[]{ GameConfig.contentWidth +  GameConfig.originX -20 -2*60, rect[1], 60, 60 },
			};

		if ( ! hideButtons )
		{
			comboCount2 = adManager.hitTest( rect2, 4 );
		}
		else
		{
			if( config.showTwoButtons )
			{
				// Only the first two, left-hand, rects are tested here.
				comboCount2 = adManager.hitTest( rect2, 2 );
			}
		}
	}

	/**
	 * Rotates exactly four (x, y) pairs in place, so points needs at least 8 entries. atan2 takes
	 * dx first, so angles are measured from the +y axis; that is why x gets sin and y gets cos.
	 * For example, a point 1 unit along +y from the centre starts at angle 0, and with ang = π/2
	 * it lands 1 unit along +x.
	 */
	public static void rotatePoints( float points[], float cx, float cy, float ang )
	{
		for( int i = 0; i < 4; i++ )
		{
			float a = ang + (float) Math.atan2( points[ i * 2 ] - cx, points[ i * 2 + 1 ] - cy );
			float r = GameUtil.sqrt( (points[ i * 2 ] - cx) * (points[ i * 2 ] - cx) + (points[ i * 2 + 1 ] - cy) * (points[ i * 2 + 1 ] - cy) );
			points[ i * 2 ] = cx + r * GameUtil.sin( a );
			points[ i * 2 + 1 ] = cy + r * GameUtil.cos( a );
		}
	}

	/**
	 * String.split treats split as a regex, and limit 0 drops trailing empty pieces. At most limit
	 * pieces are copied; dst slots past the returned count keep their old values.
	 */
	int	splitInto( String dst[], String source, String split, int limit )
	{
		String items[] = source.split( split, 0 );
		int max = items.length;
		if ( max > limit )
		{
			max = limit;
		}
		for ( int i = 0; i < max; i++ )
		{
			dst[ i ] = items[ i ];
		}
		return max;
	}

	public void drawFrame( float elapsedTime )
	{
		// Hold time is read before update() so the 100 threshold below judges the touch as it
		// stood before this frame's refresh.
		float sample = config.touch.holdTime();
		config.touch.update();

		canvasRenderer.anchor = 16;

		{
			// a new tap begins when the tap position leaves zero
			int isPressed = ( ( lastPickedTime == 0.0f ) && config.touch.tap.x != 0.0f ) ? 1 : 0;
			if ( sample < 100.0 )
			{
				isPressed = 0;
			}
			lastPickedTime = config.touch.tap.x;

			float cur_x = config.touch.pos.x;
			float cur_y = config.touch.pos.y;
		
			if( lastPickedIndex == 0 )
			{
				int button_count = config.hasThirdButton ? 3 : 2;
				float margin = 20;
				// buttonLayouts is int, so this halving truncates before the float add: 121 gives
				// 60. With a value of 120, offset is 80 and three buttons start 80 left of centre.
				float offset = margin + buttonLayouts[9][0][2] / 2;
			
				float start_x = GameConfig.screenWidth / 2.0f
						- offset * ( button_count-1 ) / 2;
				float start_y = 135;
				if( config.isTallLayout )
				{
					start_y =  GameConfig.screenHeight / 2.0f - 50/2; 
				}
		
				start_y += 10 * layoutOffset;
		
				if ( isPressed == 1 )
				{
					for ( int i = 0; i < button_count; i++ )
					{
						float x = start_x + ( offset ) * i;
						float y = start_y;
		
						// The hit box reaches 20 further above the button centre than below it.
						if( cur_x >= x - offset / 2 &&
							cur_x <= x + offset / 2 &&
							cur_y >= y - offset / 2 - 20 &&
							cur_y <= offset / 2 + y )
						{
							if ( i == 0 )
							{
								clickedButtons[0] = true;
								dialogHost.dismiss( 3 );
								break;
							}
							if ( i == 1 )
							{
								clickedButtons[1] = true;
								dialogHost.dismiss( 3 );
								break;
							}
							if ( i == 2 && config.hasThirdButton )
							{
								clickedButtons[2] = true;
								dialogHost.dismiss( 3 );
								break;
							}
							soundPlayer.play( 1100 );
						}
					}
				}
				for ( int i = 0; i < button_count; i++ )
				{
					float x = GameConfig.screenWidth / 2.0f
							- offset * ( button_count-1 ) / 2
							+ offset * i;
					float y = start_y;
					// buttonLayouts[9] must hold at least button_count entries.
					drawRegionScaled( buttonSprites[9], buttonLayouts[9][i + 0], x, y );
				}
				// While lastPickedIndex is 0 this button row is the only thing drawn. The share
				// dialogs set it to 0.
				return;
			}
		}

	}
}
